/*
 * Decrypts text shaped as base64 IV, a colon and base64 ciphertext with AES-GCM. The key is the
 * 32-byte SHA-256 hash of the given string, so it is always AES-256 whatever the input length.
 * Every failure returns null, such as a null key, a missing colon, a wrong key or altered data.
 */
package com.galnolix.sdk.core

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesGcmDecryptor {
    const val AES = "AES"
    const val AES_GCM_NO_PADDING = "AES/GCM/NoPadding"
    const val IV_LENGTH = 12
    /**
     * Counted in bytes, and multiplied by 8 at the spec because GCMParameterSpec takes the tag
     * length in bits.
     */
    const val TAG_LENGTH = 16

    fun decrypt(encryptedData: String, key: String?): String? {
        return try {
            val secretKey = deriveKey(key!!)

            val splitresult =
                encryptedData.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val iv = splitresult[0]
            val ciphertext = splitresult[1]


            val ivBytes = Base64Codec.Decoder.DEFAULT.decode(iv)
            val cipherText = Base64Codec.Decoder.DEFAULT.decode(ciphertext)
            val cipher = Cipher.getInstance(AES_GCM_NO_PADDING)
            // 创建包含认证标签长度和初始化向量的GCMParameterSpec对象
            val spec = GCMParameterSpec(TAG_LENGTH * 8, ivBytes)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
            val decryptedBytes = cipher.doFinal(cipherText)
            String(decryptedBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    // 根据传入的密钥派生AES密钥
    private fun deriveKey(key: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256")
        val keyBytes = digest.digest(key.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(keyBytes, AES)
    }
}
