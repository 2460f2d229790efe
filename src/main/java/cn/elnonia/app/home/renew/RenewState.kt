package cn.elnonia.app.home.renew

/**
 * 续费套餐加载结果。Unrelated to cn.elnonia.app.home.RenewState, which pages renewable devices.
 */
sealed class RenewState {
    data class Success(val list: List<RenewGoodTimeWrap>) : RenewState()

    object Failure : RenewState()
}
