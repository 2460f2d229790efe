/*
 * Forwards system keyboard input to the device through the V2 client by hosting an invisible
 * one-pixel editor view in the given container and sending whatever reaches it as text or as
 * Enter/Delete keystrokes, then clearing the local buffer after each forwarded edit. Device
 * input-state events, received on any thread, are moved to the UI thread, where they make the view
 * focusable and show the keyboard, or block focus and hide it. A volatile enabled flag gates every
 * forwarding path, and a version counter lets setEnabled drop UI-thread transitions that a later
 * call has superseded. The suppressTextChanges flag stops edits applied by the bridge or its
 * InputConnection wrapper from being forwarded a second time by the text watcher. attach must run
 * before state events can have any effect, and detach unregisters the listener, disables the
 * remote keyboard and removes the view.
 */
package com.belbelio.armcloudsdk.control

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.galnolix.armrtc.v2.ArmRtc2Client
import com.galnolix.armrtc.v2.innerapi.IInputStateListener
import com.galnolix.sdk.logging.SdkLogger

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

/**
 * Bridges the Android system keyboard to the device via the V2 client.
 *
 * Flow:
 *   1) attach() puts a hidden 1px EditText into the given container, so that
 *      InputMethodManager has a real view to attach to.
 *   2) The input state listener (registered with v2Client) fires when the lib detects a
 *      device text input field → setFocusable(true) + showSoftInput on hidden EditText.
 *   3) User types:
 *        - normal chars → commitText / onTextChanged → sendInputText(text)
 *        - Enter key    → key listener (KEYCODE_ENTER) → sendKeystroke(66)
 *                       + onEditorAction → sendKeystroke(66)
 *   4) Input state false → re-block focus, hideSoftInputFromWindow.
 */
class V2LocalImeBridge(
    activity: Activity,
    private val container: ViewGroup,
    private val v2Client: ArmRtc2Client,
) {
    private companion object {
        const val TAG = "V2LocalImeBridge"
        /**
         * IME_FLAG_NO_FULLSCREEN asks the keyboard not to switch to its fullscreen extract mode,
         * which would otherwise show the hidden buffer.
         */
        const val DEFAULT_IME_OPTIONS: Int = EditorInfo.IME_FLAG_NO_FULLSCREEN
    }

    /**
     * Held weakly so the bridge does not keep the activity alive; each method that needs the UI
     * thread first checks it and logs or returns when it is gone.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    private var editText: AppCompatEditText? = null
    /**
     * The effective gate read on the UI thread by the watcher, listeners and InputConnection; it
     * is written from the caller's thread in setEnabled and detach, hence volatile.
     */
    @Volatile private var enabled: Boolean = false
    /**
     * The most recent value passed to setEnabled; the UI-thread transition compares against it, so
     * a transition for an outdated request is skipped.
     */
    @Volatile private var requestedEnabled: Boolean = false
    /**
     * Bumped by every setEnabled and detach. Example: setEnabled(true) takes version 1, then
     * setEnabled(false) takes 2 before the first runnable runs; that runnable sees 2 != 1 and
     * skips, so the keyboard stays disabled.
     */
    private val stateVersion = AtomicLong(0)

    // Set while the bridge clears the buffer or the InputConnection applies an edit, so the
    // resulting onTextChanged callback is not forwarded to the device.
    internal var suppressTextChanges: Boolean = false

    /**
     * May be called off the UI thread, so all view work is posted to the activity's UI thread.
     */
    private val listener = IInputStateListener.of { open ->
        SdkLogger.info(TAG, "inputState ← $open (from lib)")
        val a = activityRef.get()
        if (a == null) {
            SdkLogger.warn(TAG, "inputState=$open but activity gc'd, drop")
            return@of
        }
        a.runOnUiThread { onInputStateOnMain(open) }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Reads the whole buffer rather than the callback arguments; because the buffer is cleared
        // after each forward, it normally holds only the newest input.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (suppressTextChanges) return
            val et = editText ?: return
            val typed = et.text?.toString() ?: return
            // While the local keyboard is disabled, typed text is never forwarded to the
            // device; the buffer is cleared instead.
            if (!enabled) {
                if (typed.isNotEmpty()) {
                    SdkLogger.debug(TAG, "textChanged dropped+cleared: enabled=false text.len=${typed.length}")
                }
                clearInputBufferOnMain(et)
                return
            }
            // The callback raised by the bridge's own clearing has an empty buffer and ends here.
            if (TextUtils.isEmpty(typed)) return
            // A lone "\n" is sent as an Enter keystroke instead of a newline character.
            if (typed == "\n") {
                SdkLogger.debug(TAG, "textChanged: commitText(\\n) → sendKeystroke(ENTER)")
                // 66 is the value of KeyEvent.KEYCODE_ENTER.
                runCatching { v2Client.sendKeystroke(66) }
                    .onFailure { SdkLogger.warn(TAG, "sendKeystroke(ENTER from commitText) failed: ${it.message}") }
            } else {
                SdkLogger.debug(TAG, "textChanged → sendInputText(len=${typed.length})")
                runCatching { v2Client.sendInputText(typed) }
                    .onFailure { SdkLogger.warn(TAG, "sendInputText failed: ${it.message}") }
            }
            // Reset EditText so the next character triggers a fresh text-changed.
            // Only clear composing text + Editable, no setText in the callback.
            clearInputBufferOnMain(et)
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * On ACTION_DOWN, DEL and ENTER are sent to the device and consumed by returning true, so the
     * editor does not also handle them; other keys, ACTION_UP and every key while disabled return
     * false and get default handling.
     */
    private val imeKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (!enabled) {
            // Only DEL/ENTER are logged so other keys don't spam the log.
            if (event.action == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                SdkLogger.debug(TAG, "imeKey dropped: enabled=false keyCode=$keyCode")
            }
            return@OnKeyListener false
        }
        if (event.action != KeyEvent.ACTION_DOWN) return@OnKeyListener false
        when (keyCode) {
            KeyEvent.KEYCODE_DEL,
            KeyEvent.KEYCODE_ENTER -> {
                SdkLogger.debug(TAG, "imeKey ACTION_DOWN keyCode=$keyCode → sendKeystroke")
                runCatching { v2Client.sendKeystroke(keyCode) }
                    .onFailure { SdkLogger.warn(TAG, "sendKeystroke($keyCode) failed: ${it.message}") }
                true
            }
            else -> false
        }
    }

    /**
     * Returns false even after sending Enter, so the editor's default action handling still runs.
     */
    private val imeEditorActionListener =
        TextView.OnEditorActionListener { _, actionId, _ ->
            if (!enabled) {
                SdkLogger.debug(TAG, "editorAction dropped: enabled=false actionId=$actionId")
                return@OnEditorActionListener false
            }
            SdkLogger.debug(TAG, "editorAction actionId=$actionId → sendKeystroke(ENTER)")
            runCatching { v2Client.sendKeystroke(KeyEvent.KEYCODE_ENTER) }
                .onFailure { SdkLogger.warn(TAG, "sendKeystroke(ENTER from action=$actionId) failed: ${it.message}") }
            false
        }

    /**
     * The listener is registered right away on the calling thread, while the view is created on
     * the UI thread; if attach is called off the UI thread, a state event can arrive first and is
     * then logged and ignored.
     */
    fun attach() {
        val a = activityRef.get()
        if (a == null) {
            SdkLogger.warn(TAG, "attach: activity gc'd, skip")
            return
        }
        SdkLogger.info(TAG, "attach() begin")
        a.runOnUiThread {
            // A repeated attach keeps the existing view but registers the listener again.
            if (editText != null) {
                SdkLogger.debug(TAG, "attach() skipped: editText already attached")
                return@runOnUiThread
            }
            // The view stays unfocusable and fully transparent until the device reports an active
            // text field.
            val et = EditorView(a, this).apply {
                layoutParams = ViewGroup.LayoutParams(1, 1)
                imeOptions = DEFAULT_IME_OPTIONS
                setSingleLine(true)
                isFocusable = false
                isFocusableInTouchMode = false
                gravity = Gravity.NO_GRAVITY
                background = null
                setTextColor(Color.TRANSPARENT)
                setHintTextColor(Color.TRANSPARENT)
                alpha = 0f
                isCursorVisible = false
                addTextChangedListener(textWatcher)
                setOnKeyListener(imeKeyListener)
                setOnEditorActionListener(imeEditorActionListener)
            }
            container.addView(et)
            editText = et
            SdkLogger.info(TAG, "attach() ok: hidden EditText added to container, textWatcher+keyListener+editorActionListener registered")
        }
        v2Client.setInputStateListener(listener)
        SdkLogger.debug(TAG, "attach() inputStateListener set on v2Client")
    }

    /**
     * Flags are cleared and the version bumped before any UI work, so pending callbacks and
     * setEnabled transitions are filtered at once. If the activity is gone, the view is not
     * removed.
     */
    fun detach() {
        SdkLogger.info(TAG, "detach() begin")
        requestedEnabled = false
        stateVersion.incrementAndGet()
        enabled = false
        v2Client.setInputStateListener(null)
        v2Client.enableLocalKeyboard(false)
        val a = activityRef.get() ?: return
        a.runOnUiThread {
            val et = editText
            if (et == null) {
                SdkLogger.debug(TAG, "detach() ok: no editText to remove")
                return@runOnUiThread
            }
            // Runs while the view is still attached, because hiding the keyboard needs its window
            // token.
            resetInputStateOnMain()
            et.removeTextChangedListener(textWatcher)
            et.setOnKeyListener(null)
            et.setOnEditorActionListener(null)
            (et.parent as? ViewGroup)?.removeView(et)
            editText = null
            SdkLogger.info(TAG, "detach() ok: hidden EditText removed, listeners cleared")
        }
    }

    /**
     * Returns early only when the request and the effective state are both already true. Disabling
     * takes effect immediately, but enabling waits until the UI thread has reset the view.
     */
    fun setEnabled(enabled: Boolean) {
        SdkLogger.info(TAG, "setEnabled($enabled)")
        if (enabled && requestedEnabled && this.enabled) {
            SdkLogger.debug(TAG, "setEnabled(true) skipped: already enabled")
            return
        }
        requestedEnabled = enabled
        val version = stateVersion.incrementAndGet()
        if (!enabled) {
            // Disable immediately so stale InputMethodService events and pending text-watcher
            // callbacks are filtered even before the UI-thread transition runs.
            this.enabled = false
            v2Client.enableLocalKeyboard(false)
        }
        val a = activityRef.get()
        if (a == null) {
            SdkLogger.warn(TAG, "setEnabled($enabled): activity gc'd, cannot reset hidden EditText")
            // Without an activity no reset is possible, so an enable request is applied directly.
            if (enabled) {
                this.enabled = true
                v2Client.enableLocalKeyboard(true)
            }
            return
        }
        a.runOnUiThread {
            if (stateVersion.get() != version || requestedEnabled != enabled) {
                SdkLogger.debug(TAG, "setEnabled($enabled) UI transition superseded, skip")
                return@runOnUiThread
            }
            resetInputStateOnMain()
            if (enabled) {
                this.enabled = true
                v2Client.enableLocalKeyboard(true)
            }
        }
    }

    /**
     * A state event that arrives while disabled still resets the view, so the keyboard cannot stay
     * open.
     */
    private fun onInputStateOnMain(open: Boolean) {
        if (!enabled) {
            SdkLogger.debug(TAG, "inputState=$open ignored+cleared: enableLocalKeyboard=false")
            resetInputStateOnMain()
            return
        }
        val et = editText
        if (et == null) {
            SdkLogger.warn(TAG, "inputState=$open but editText not attached, ignore")
            return
        }
        if (open) {
            SdkLogger.debug(TAG, "inputState=true → showSoftInput on hidden EditText")
            et.isFocusable = true
            et.isFocusableInTouchMode = true
            et.requestFocus()
            // SHOW_IMPLICIT requests the keyboard without forcing it.
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
        } else {
            SdkLogger.debug(TAG, "inputState=false → reset input state + hide IME")
            resetInputStateOnMain()
        }
    }

    private fun resetInputStateOnMain() {
        val et = editText ?: return
        clearInputBufferOnMain(et)
        // Keep a real parent view for InputMethodManager, but make it unable to accept
        // user/system IME events until the device asks for a text field again.
        et.isFocusable = false
        et.isFocusableInTouchMode = false
        et.clearFocus()
        hideImeOnMain()
    }

    /**
     * Clearing the buffer raises onTextChanged, and the flag makes that callback return early. If
     * the flag is already set, for example inside an InputConnection edit, nothing is cleared
     * here; flushCommittedText clears the buffer once the flag has been reset.
     */
    private fun clearInputBufferOnMain(et: AppCompatEditText) {
        if (suppressTextChanges) return
        suppressTextChanges = true
        try {
            et.clearComposingText()
            et.text?.clear()
        } finally {
            suppressTextChanges = false
        }
    }

    private fun hideImeOnMain() {
        // Without a window token the view is not attached, so there is no keyboard to hide.
        val token = editText?.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }

    private inner class EditorView(
        context: Activity,
        private val bridge: V2LocalImeBridge,
    ) : AppCompatEditText(context) {
        // Wraps the IME connection so committed text and deletions are forwarded to the device.
        override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
            // When the base editor provides no connection, the keyboard gets none and none of the
            // forwarding below applies.
            val base = super.onCreateInputConnection(outAttrs) ?: return null
            val view = this
            return object : InputConnectionWrapper(base, false) {
                /**
                 * Example: the keyboard commits "a"; the edit is applied with the watcher
                 * suppressed, then, only if it succeeded, flushCommittedText sends
                 * sendInputText("a") and clears the buffer.
                 */
                override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
                    bridge.suppressTextChanges = true
                    return try {
                        super.commitText(text, newCursorPosition)
                    } finally {
                        bridge.suppressTextChanges = false
                    }.also { ok ->
                        if (ok) bridge.flushCommittedText(view, text?.toString().orEmpty())
                    }
                }

                /**
                 * Emptiness is captured before the delete. Example: with an empty buffer and
                 * beforeLength 2, two DEL keystrokes are sent; when the buffer holds text, the
                 * deletion stays local and nothing is sent.
                 */
                override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                    val wasEmpty = view.text.isNullOrEmpty()
                    bridge.suppressTextChanges = true
                    return try {
                        super.deleteSurroundingText(beforeLength, afterLength)
                    } finally {
                        bridge.suppressTextChanges = false
                    }.also { ok ->
                        // With an empty local buffer, deletions are meant for the device field.
                        if (ok && bridge.enabled && wasEmpty) {
                            runCatching {
                                repeat(beforeLength) { bridge.v2Client.sendKeystroke(KeyEvent.KEYCODE_DEL) }
                            }.onFailure { SdkLogger.warn(TAG, "sendKeystroke(DEL from deleteSurroundingText) failed: ${it.message}") }
                        }
                    }
                }

                /**
                 * The whole buffer, which holds the composing text, is captured before finishing
                 * and forwarded as committed text once the finish succeeds.
                 */
                override fun finishComposingText(): Boolean {
                    val composingText = view.text?.toString().orEmpty()
                    bridge.suppressTextChanges = true
                    return try {
                        super.finishComposingText()
                    } finally {
                        bridge.suppressTextChanges = false
                    }.also { ok ->
                        if (ok) bridge.flushCommittedText(view, composingText)
                    }
                }

                /**
                 * Composing text is only kept in the local buffer with the watcher suppressed;
                 * nothing goes to the device until a commit or finish.
                 */
                override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
                    bridge.suppressTextChanges = true
                    return try {
                        super.setComposingText(text, newCursorPosition)
                    } finally {
                        bridge.suppressTextChanges = false
                    }
                }
            }
        }
    }

    /**
     * The buffer is cleared on every path, so the next edit starts empty. A lone "\n" becomes an
     * Enter keystroke, and a failure logs only the exception's class name.
     */
    private fun flushCommittedText(et: AppCompatEditText, text: String) {
        if (!enabled) {
            clearInputBufferOnMain(et)
            return
        }
        if (text.isEmpty()) {
            clearInputBufferOnMain(et)
            return
        }
        SdkLogger.debug(TAG, "IME committed text length=${text.length}")
        runCatching {
            if (text == "\n") {
                v2Client.sendKeystroke(KeyEvent.KEYCODE_ENTER)
            } else {
                v2Client.sendInputText(text)
            }
        }.onFailure {
            SdkLogger.warn(TAG, "IME commit failed: ${it.javaClass.simpleName}")
        }
        clearInputBufferOnMain(et)
    }
}
