/*
 * Keeps one string encrypted with AES-GCM in the default VMOSMMKV store, under the namespace key
 * and bound to the aad string. write encrypts with key(true) and checks the stored value. read
 * decrypts with key(false) and returns null when nothing is stored. clear removes the entry and
 * checks that it is gone.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.helper.VMOSMMKV
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

// Stored layout: version byte 1, 12-byte GCM IV, then ciphertext with tag, Base64-encoded.
class RuntimePrivateDocument(
  private val namespace: String,
  private val aad: String,
  private val key: (Boolean) -> SecretKey,
) {
  fun read(): String? {
    val encoded = VMOSMMKV.default().decodeString(namespace) ?: return null
    val bytes = Base64.getDecoder().decode(encoded)
    // 29 is the version byte plus the 12-byte IV plus the 16-byte tag. 65565 is that overhead plus
    // the 65536-byte maximum that write allows.
    check(bytes.size in 29..65_565 && bytes[0].toInt() == 1)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(
      Cipher.DECRYPT_MODE,
      key(false),
      GCMParameterSpec(128, bytes.copyOfRange(1, 13)),
    )
    // The AAD must match the string used at write time, or doFinal fails the GCM tag check.
    cipher.updateAAD(aad.toByteArray(Charsets.UTF_8))
    return String(cipher.doFinal(bytes, 13, bytes.size - 13), Charsets.UTF_8)
  }

  fun write(value: String) {
    val content = value.toByteArray(Charsets.UTF_8)
    check(content.size <= 65_536)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // With no explicit parameters the cipher picks its own IV, which is read back below and stored
    // in front of the ciphertext.
    cipher.init(Cipher.ENCRYPT_MODE, key(true))
    cipher.updateAAD(aad.toByteArray(Charsets.UTF_8))
    val iv = cipher.iv
    check(iv.size == 12)
    val encoded = Base64.getEncoder().encodeToString(
      byteArrayOf(1) + iv + cipher.doFinal(content),
    )
    val writer = VMOSMMKV.default()
    check(writer.encode(namespace, encoded))
    writer.sync()
    // Reads the value back after sync to confirm the store holds exactly what was written.
    check(writer.decodeString(namespace) == encoded)
  }

  fun clear() {
    VMOSMMKV.default().removeValueForKey(namespace)
    VMOSMMKV.default().sync()
    check(!VMOSMMKV.default().containsKey(namespace))
  }
}
