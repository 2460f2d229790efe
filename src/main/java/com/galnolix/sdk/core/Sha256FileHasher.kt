/*
 * Hashes a file with SHA-256 in 1 KB reads and returns the 32-byte digest as 64 lowercase hex
 * characters.
 */
package com.galnolix.sdk.core

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object Sha256FileHasher {
    fun sha256File(file: File?): String {
        // use closes the stream before digest() runs, and also returns the MessageDigest as the
        // block's result.
        val messageDigest = FileInputStream(file).use { fis ->
            val buffer = ByteArray(1024)
            MessageDigest.getInstance("SHA-256").also { md ->
                var numRead: Int
                while (fis.read(buffer).also { numRead = it } > 0) md.update(buffer, 0, numRead)
            }
        }
        return toHex(messageDigest.digest())
    }

    private fun toHex(byteArray: ByteArray): String {
        val stringBuilder = StringBuilder()
        for (byte in byteArray)
            // %02x keeps leading zeros, so byte 0x0a becomes "0a".
            stringBuilder.append(String.format("%02x", byte.toInt() and 0xFF))
        return stringBuilder.toString()
    }
}
