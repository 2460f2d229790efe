/*
 * Streams a file through MD5 in 8 KB reads and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.galnolix.sdk.core

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * 计算文件的 MD5
 */
object Md5FileHasher {
    fun md5File(file: File): String {
        val md = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { fis ->
            val buffer = ByteArray(8192)
            var len: Int
            while (fis.read(buffer).also { len = it } > 0) {
                md.update(buffer, 0, len)
            }
        }
        val digest = md.digest()
        return toHex(digest)
    }

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking with 0xff makes byte -1 read as 255, so it prints "ff"; single digits get a
            // leading 0 on the next line.
            val hex = Integer.toHexString(b.toInt() and 0xff)
            if (hex.length == 1) sb.append('0')
            sb.append(hex)
        }
        return sb.toString()
    }
}
