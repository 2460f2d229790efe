/*
 * Accepts only when product and channel equal the constants and originalId and ticket match their
 * patterns. miniProgramType must be 0 to 2, and only 0 in production. expiresAt must parse as an
 * ISO-8601 instant later than now.
 */
package cn.elnonia.app.mine

import java.time.Instant

object BountyEntryPolicy {
    const val PRODUCT: String = "lingxia"
    const val CHANNEL: String = "lingxia_app"
    const val MINI_PROGRAM_PATH: String = "pages/app-entry/app-entry"

    fun accepts(
        product: String?,
        channel: String?,
        originalId: String?,
        ticket: String?,
        miniProgramType: Int?,
        expiresAt: String?,
        production: Boolean,
        now: Instant = Instant.now()
    ): Boolean {
        if (product != PRODUCT || channel != CHANNEL || originalId == null || ticket == null) return false
        if (!Regex("gh_[A-Za-z0-9]+").matches(originalId)) return false
        // Regex.matches needs the whole string to fit: 22 to 512 letters, digits, underscores or
        // hyphens.
        if (!Regex("[A-Za-z0-9_-]{22,512}").matches(ticket)) return false
        if (miniProgramType == null || miniProgramType !in 0..2) return false
        if (production && miniProgramType != 0) return false
        // runCatching is inline, so this return false exits accepts itself; a parse error becomes
        // false through getOrDefault.
        return runCatching { Instant.parse(expiresAt ?: return false).isAfter(now) }
            .getOrDefault(false)
    }
}
