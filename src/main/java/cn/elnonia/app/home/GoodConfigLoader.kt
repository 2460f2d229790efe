/*
 * Loads one good's configs through the presenter and stores its id on the activity only after that
 * call returns.
 */
package cn.elnonia.app.home

import cn.elnonia.app.service.vo.CloudGood

class GoodConfigLoader(
    private val activity: RenewDeviceActivity,
    private val cloudGood: CloudGood,
) {
    suspend fun load() {
        activity.mCvmPresenter.loadConfigs(cloudGood.goodId.toString())
        activity.mGoodId = cloudGood.goodId
    }
}
