/*
 * Turns a failed interrupt-task call into UI state: it first ends loading, then posts a Fail state
 * whose code depends on the failure.
 */
package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.HttpApiResult

internal fun HomeViewModel.handleInterruptTaskFailure(failure: HttpApiResult.Failure) {
    _homeUIState.value = HomeViewModel.HomeUIState.Loading(false, true)
    if (failure is HttpApiResult.Failure.ApiRespFailure) {
        // An API failure with code 1072 keeps that code and shows the failure's toString() text.
        if (failure.errorCode == 1072){
            _homeUIState.value = HomeViewModel.HomeUIState.Fail(failure.toString(), failure.errorCode)
            return
        }
    }
    // Every other failure shows its message (code 1080).
    _homeUIState.value = HomeViewModel.HomeUIState.Fail(failure.message, 1080)
}
