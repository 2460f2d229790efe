/*
 * Holds the two display strings of one invite rule row: the charge count and the rate.
 */
package cn.elnonia.app.mine

class InviteRule(val chargeCount: String, val rate: String)
