/*
 * Serializable pair of a game's name and URL, both required.
 */
package cn.elnonia.app.service.vo

import java.io.Serializable

data class GameIcon(
    val gameName: String,  // 游戏的名称
    val url: String  // 游戏的url地址
) : Serializable
