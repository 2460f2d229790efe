/*
 * Stores task records as one AES-GCM encrypted, Base64 text blob tied to a cache scope. save
 * encodes the records with RuntimeCacheCodec and encrypts them under a cipher-generated IV, and
 * load reverses each step back to records. The scope identity is fed in as associated data, so a
 * blob saved under one scope fails authentication when loaded under another. The key function
 * receives true when saving and false when loading.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class RuntimeProtectedCache(
    private val scope: RuntimeCacheScope,
    private val blob: RuntimeEncryptedBlob,
    private val key: (Boolean) -> SecretKey
) : RuntimeTaskCache {
    override fun load(): List<RuntimeTaskRecord> {
        val data = blob.read() ?: return emptyList()
        // Bounds the Base64 text before decoding it.
        protocol(data.length <= 1_400_000)
        val bytes = try { Base64.getDecoder().decode(data) } catch (_: Exception) { throw RuntimeProtocolException() }
        // The minimum of 30 is 1 version byte, a 12-byte IV and a 16-byte tag, plus at least 1
        // ciphertext byte; the first byte must be version 1.
        protocol(bytes.size in 30..<1_048_606 && bytes[0].toInt() == 1)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The IV is bytes 1 to 12, and the ciphertext with its 128-bit tag starts at offset 13.
        cipher.init(Cipher.DECRYPT_MODE, key(false), GCMParameterSpec(128, bytes.copyOfRange(1, 13)))
        cipher.updateAAD(scope.identity.toByteArray(Charsets.UTF_8))
        // Strict UTF-8: malformed or unmappable input fails instead of being replaced
        val clear = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(cipher.doFinal(bytes, 13, bytes.size - 13)))
            .toString()
        return RuntimeCacheCodec.decode(clear)
    }

    override fun save(records: List<RuntimeTaskRecord>) {
        val clear = RuntimeCacheCodec.encode(records).toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(true))
        val iv = cipher.iv
        // load always reads exactly 12 IV bytes, so any other generated length is rejected before
        // anything is written.
        protocol(iv.size == 12)
        cipher.updateAAD(scope.identity.toByteArray(Charsets.UTF_8))
        // Blob layout: version byte 1, then the IV, then the ciphertext with the tag appended.
        blob.write(Base64.getEncoder().encodeToString(byteArrayOf(1) + iv + cipher.doFinal(clear)))
    }
}
