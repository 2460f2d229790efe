/*
 * Holds the fixed web address that BountyEntry opens.
 */
package cn.elnonia.app.mine

object BountyWebEntryPolicy {
    const val URL: String = "https://portal.example/entry/index.html?channel_code=lingxia_app"
}
