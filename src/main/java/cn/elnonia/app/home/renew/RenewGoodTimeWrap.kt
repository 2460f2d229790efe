/*
 * Holds a GoodTime with its name, price and average price strings for display.
 */
package cn.elnonia.app.home.renew

import cn.elnonia.app.service.vo.GoodTime

data class RenewGoodTimeWrap(
  val name: String,
  val price: String,
  val avgPrice: String,
  val goodTime: GoodTime,
)
