package cn.elnonia.app.home.viewmodel

import cn.elnonia.app.service.HttpApiResult

import com.blankj.utilcode.util.ToastUtils

/**
 * When a pad deletion fails, ends loading with Loading(false, true) and briefly toasts the failure
 * message.
 */
internal suspend fun HomeViewModel.onDeletePadFailed(failure: HttpApiResult.Failure) {
    _homeUIState.value = HomeViewModel.HomeUIState.Loading(false, true)
    ToastUtils.showShort(failure.message)
}
