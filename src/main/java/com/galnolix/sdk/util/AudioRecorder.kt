/*
 * Captures mono 16-bit PCM from the microphone at 48 kHz on a background thread, hands each
 * 4096-byte buffer to the caller's callback and also writes the bytes read to a .pcm file. start
 * stops any running capture first. stop clears the flag, interrupts and joins the thread, and then
 * releases the AudioRecord. The three fields are volatile because the capture thread reads them
 * while callers write them.
 */
package com.galnolix.sdk.util

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.io.FileOutputStream

object AudioRecorder {

    private const val SAMPLE_RATE = 48000
    private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
    private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    @Volatile
    private var recorder: AudioRecord? = null
    @Volatile
    private var isRecording = false
    @Volatile
    private var recordingThread: Thread? = null


    fun start(callBack: (ByteArray) -> Unit) {
        if (isRecording) stop()
        // maxOf keeps the record buffer at least as large as the 4096-byte read buffer.
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)

        // After stop() the recorder is null, so a new AudioRecord is built; the else branch runs
        // only when a recorder exists but no capture is flagged as running.
        if (recorder == null) {
            recorder = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, maxOf(bufferSize, 4096))
        } else {
            recorder!!.stop()
        }
        recorder!!.startRecording()

        isRecording = true
        recordingThread = Thread { recordLoop(callBack) }
        recordingThread!!.start()
    }

    fun stop() {
        isRecording = false
        try {
            recordingThread?.interrupt()
            // The join is skipped when stop runs on the capture thread itself, for example from
            // the callback, because a thread cannot wait for itself to finish.
            recordingThread?.takeIf { it != Thread.currentThread() }?.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // The recorder is released only after the thread has been joined, so the loop does not
        // read from a released recorder.
        if (recorder != null) {
            recorder!!.stop()
            recorder!!.release()
            recorder = null
        }
    }

    private fun recordLoop(callBack: (ByteArray) -> Unit) {
        val buffer = ByteArray(4096)
        val outputStream = try {
            val file = File("/data/data/com.example.demo" + File.separator + "test.pcm")
            // In both branches FileOutputStream then opens an empty file, so each session starts
            // from zero bytes.
            if (!file.exists()) {
                file.createNewFile()
            } else {
                file.delete()
            }
            FileOutputStream(file)
        } catch (e: Throwable) {
            SdkLog.w("startRecording error: ${e.message}")
            null
        }
        try {
            while (isRecording) {
                try {
                    if (recordingThread?.isInterrupted == true) {
                        return
                    }
                    val audioData = recorder!!.read(buffer, 0, buffer.size)
                    callBack.invoke(buffer)
                    outputStream?.write(buffer, 0, audioData)
                    // An interrupt during this sleep throws inside the inner try; the loop then
                    // checks isRecording again, which stop has already set to false.
                    Thread.sleep(10)
                } catch (e: Throwable) {
                    SdkLog.w("startRecording error: ${e.message}")
                }
            }
        } finally {
            outputStream?.close()
        }
    }

}
