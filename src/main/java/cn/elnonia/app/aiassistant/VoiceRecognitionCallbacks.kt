/*
 * Receives speech recognition results for one ticket and acts on them only while the window is
 * LISTENING and the ticket still passes voiceInputGate. Partial text updates the listening UI and
 * schedules auto-send; errors show a toast.
 */
package cn.elnonia.app.aiassistant

import android.widget.Toast

/**
 * 语音识别回调；仅在 LISTENING 态且票据仍通过 voiceInputGate 门禁时处理，
 * 其余回调直接丢弃。
 */
internal class VoiceRecognitionCallbacks(
    private val window: AiFloatWindow,
    private val ticket: Long,
) : AiVoiceSession.Callbacks {
    override fun onPartial(text: String) {
        if (window.taskState != AiFloatWindow.AiTaskState.LISTENING || !window.voiceInputGate.valid(ticket)) {
            return
        }
        window.assistantUiState = AssistantUiState.Listening(text)
        window.scheduleVoiceAutoSend(text)
        window.renderCapsuleIfVisible()
    }

    override fun onError(message: String) {
        if (window.taskState != AiFloatWindow.AiTaskState.LISTENING || !window.voiceInputGate.valid(ticket)) {
            return
        }
        Toast.makeText(window.context, message, Toast.LENGTH_SHORT).show()
    }
}
