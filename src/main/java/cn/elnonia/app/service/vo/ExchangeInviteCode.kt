/*
 * Wraps one required, immutable invitation code string.
 */
package cn.elnonia.app.service.vo

data class ExchangeInviteCode(val invitationCode: String)
