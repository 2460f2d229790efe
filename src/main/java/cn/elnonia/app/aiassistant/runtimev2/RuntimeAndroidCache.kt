/*
 * Builds scope-bound caches whose contents are protected by one AES-256 GCM key per scope, kept in
 * the Android Keystore under the scope's namespace. document() gives a RuntimePrivateDocument
 * whose namespace and aad join the scope with a purpose. create() gives a RuntimeProtectedCache
 * over one string slot in the default VMOSMMKV storage. Both hand over a lambda into secret().
 * That lambda returns the existing key, or creates one only when it is asked to.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import cn.elnonia.app.helper.VMOSMMKV

import java.security.KeyStore

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object RuntimeAndroidCache {

    // Guards keystore lookup and creation of per-scope keys.
    private val keyLock = Any()

    fun document(
        scope: RuntimeCacheScope,
        purpose: String,
    ): RuntimePrivateDocument {
        // The purpose must be 1 to 32 lowercase letters or hyphens; otherwise check throws
        // IllegalStateException.
        check(purpose.matches(Regex("[a-z-]{1,32}")))
        return RuntimePrivateDocument(
            namespace = "${scope.namespace}_$purpose",
            aad = "${scope.identity}\n$purpose",
            key = { create -> secret(scope, create) },
        )
    }

    /**
     * The alias is the scope namespace alone, so every purpose of one scope shares the same key.
     */
    private fun secret(
        scope: RuntimeCacheScope,
        create: Boolean,
    ): SecretKey = synchronized(keyLock) {
            val store = KeyStore.getInstance("AndroidKeyStore")
            store.load(null)
            store.getKey(scope.namespace, null)?.let { return@synchronized it as SecretKey }
            // Throws when no key exists and create is false. It also throws when the alias exists
            // but getKey returned no key.
            check(create && !store.containsAlias(scope.namespace))
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder(
                    scope.namespace,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(true)
                    .build(),
            )
            generator.generateKey()
        }

    fun create(scope: RuntimeCacheScope): RuntimeTaskCache {
        val storage = VMOSMMKV.default()
        val blob = object : RuntimeEncryptedBlob {
            override fun read(): String? = storage.decodeString(scope.namespace)

            override fun write(value: String?) {
                // A failed encode throws. After sync the value is read back and compared, so a
                // write that was not kept also surfaces as an exception.
                check(storage.encode(scope.namespace, value)) { "任务恢复信息保存失败" }
                storage.sync()
                check(storage.decodeString(scope.namespace) == value) { "任务恢复信息回读失败" }
            }
        }
        return RuntimeProtectedCache(scope, blob) { create -> secret(scope, create) }
    }

}
