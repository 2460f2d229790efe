/*
 * Hashes either a whole byte array or a file read in 8192-byte chunks, and turns both digests into
 * text through one shared hex helper.
 */
package com.britenia.ability.utils

import java.io.File
import java.security.MessageDigest

/**
 * MD5 digests as 32 lower-case hex characters.
 */
object MD5 {
    @JvmStatic
    fun getMessageDigest(buffer: ByteArray): String =
        toHex(MessageDigest.getInstance("MD5").digest(buffer))

    @JvmStatic
    fun calculateMD5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                // Only the bytes read this time are hashed, because the last chunk seldom fills
                // the buffer.
                digest.update(buffer, 0, read)
            }
        }
        return toHex(digest.digest())
    }

    /**
     * Each byte gives two digits: -1 formats as ff and 10 as 0a.
     */
    private fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
