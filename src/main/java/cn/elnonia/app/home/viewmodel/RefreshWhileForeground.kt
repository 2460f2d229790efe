package cn.elnonia.app.home.viewmodel

import kotlinx.coroutines.delay

/**
 * Refetches the VM group list twice, at 1 s and 3.5 s after the call. It stops early once the app
 * leaves the foreground or a drag is active.
 */
internal suspend fun HomeViewModel.refreshWhileForeground(searchKeyword: String?) {
    listOf(1000L, 2500L).forEach { delayMs ->
        delay(delayMs)
        if (mForeground.value != true || isDragging) {
            return
        }
        fetchCVMGroupData(keyword = searchKeyword, isPolling = true)
    }
}
