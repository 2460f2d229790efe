/*
 * Sends one space expansion request and publishes Success, or Error with the server message,
 * through cloudSpaceExpandState. httpCall2 is told not to show failures, so the observer has to
 * report them.
 */
package cn.elnonia.app.cloudspace

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.SpaceExpandRequest

/**
 * Buys more cloud space for the current storage period, paid from the bean balance.
 */
class CloudSpaceExpandViewModel : ViewModel() {

    sealed class CloudSpaceExpandState {
        object Success : CloudSpaceExpandState()
        data class Error(val msg: String?) : CloudSpaceExpandState()
    }

    private val _cloudSpaceExpandState = MutableLiveData<CloudSpaceExpandState>()
    val cloudSpaceExpandState: LiveData<CloudSpaceExpandState> = _cloudSpaceExpandState

    suspend fun executeSpaceExpand(request: SpaceExpandRequest) {
        val response = httpCall2(showFailed = false) { expandCloudSpace(request) }
        // LiveData.value must be set on the main thread, so this suspend function has to be called
        // from a main-thread coroutine.
        _cloudSpaceExpandState.value =
            if (response.isOk()) CloudSpaceExpandState.Success else CloudSpaceExpandState.Error(response.msg)
    }
}
