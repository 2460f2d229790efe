/*
 * Fetches one good's renewable durations, publishes them as a RenewState on renewLiveData and also
 * returns the raw response.
 */
package cn.elnonia.app.home.renew

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.elnonia.app.R
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.CloudGood
import com.blankj.utilcode.util.StringUtils

/**
 * 单台云机的续费套餐：按商品与配置拉取可续费时长，结果由 [renewLiveData] 发出。
 */
class RenewViewModel : ViewModel() {

    val renewLiveData = MutableLiveData<RenewState>()

    /**
     * Returns the response too, so the caller can tell that no renewable good exists.
     */
    suspend fun loadRenewData(goodId: Int, configId: Int?): BaseResponseV2<CloudGood>? {
        val resp = httpCall2 { getCloudMonthGoodById(goodId, configId) }
        val goodTimes = resp.data?.goodTimeList
        // Success needs both an OK response and a non-null list, so an empty list is still a
        // Success with no items. The value is set directly, which LiveData allows only on the main
        // thread.
        renewLiveData.value = if (resp.isOk() && goodTimes != null) {
            // Each name falls back from showContent to goodName to an empty string, and a missing
            // average price shows as "-".
            RenewState.Success(goodTimes.map { goodTime ->
                RenewGoodTimeWrap(
                    name = goodTime.showContent ?: goodTime.goodName ?: "",
                    price = StringUtils.getString(R.string.format_rmb, goodTime.getFormatPrice()),
                    avgPrice = StringUtils.getString(R.string.format_rmb_days, goodTime.getSvgPrice() ?: "-"),
                    goodTime = goodTime,
                )
            })
        } else {
            RenewState.Failure
        }
        return resp
    }
}
