/*
 * Sets the home UI state to Loading(false, true), then to Fail with the failure's string form.
 */
package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.HttpApiResult

internal suspend fun HomeViewModel.onCleanDeviceTaskDetailFailed(failure: HttpApiResult.Failure) {
    _homeUIState.value = HomeViewModel.HomeUIState.Loading(false, true)
    _homeUIState.value = HomeViewModel.HomeUIState.Fail(failure.toString())
}
