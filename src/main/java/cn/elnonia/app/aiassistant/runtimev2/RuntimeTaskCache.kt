/*
 * Loads and saves the whole list of RuntimeTaskRecord in one call. The @Throws lists expose
 * charset and javax.crypto failures as checked exceptions to Java callers. Loading can
 * additionally fail on character decoding and algorithm parameters.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.nio.charset.CharacterCodingException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface RuntimeTaskCache {
    @Throws(
        CharacterCodingException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Returns every stored record. Saving replaces the set with the given list.
     */
    fun load(): List<RuntimeTaskRecord>

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun save(records: List<RuntimeTaskRecord>)
}
