package cn.elnonia.app.create.cvm.fragment

import cn.elnonia.app.create.adapter.GoodTimeWrap
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.GetGoodPriceReq

/**
 * 按套餐页当前的商品与数量询价。
 */
internal suspend fun ApiService.fetchGoodPriceResp(item: GoodTimeWrap, fragment: ComboFragment) =
    getGoodPrice(
        GetGoodPriceReq(
            goodId = fragment.mCurrState.currGoodId,
            goodTimeId = item.goodTime.id,
            goodNum = fragment.mCount,
        )
    )
