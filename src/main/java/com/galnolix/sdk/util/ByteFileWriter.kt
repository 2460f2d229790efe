package com.galnolix.sdk.util

import java.io.FileOutputStream
import java.io.IOException

class ByteFileWriter(filePath: String?) {
    private var stream: FileOutputStream? = null
    fun close() {
        try {
            stream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun write(data: ByteArray?) {
        try {
            stream?.write(data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * An open failure is only printed. stream then stays null, so a later write or close does
     * nothing.
     */
    init {
        try {
            stream = FileOutputStream(filePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
