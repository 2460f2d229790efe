/*
 * Sends one renewal request and publishes Success, or Error with the server message, through
 * cloudSpaceRenewalState. httpCall2 is told not to show failures, so the observer has to report
 * them.
 */
package cn.elnonia.app.cloudspace

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.SpaceRenewalRequest

/**
 * Extends the cloud space by whole months, paid from the bean balance.
 */
class CloudSpaceRenewalViewModel : ViewModel() {

    sealed class CloudSpaceRenewalState {
        object Success : CloudSpaceRenewalState()
        data class Error(val msg: String?) : CloudSpaceRenewalState()
    }

    private val _cloudSpaceRenewalState = MutableLiveData<CloudSpaceRenewalState>()
    val cloudSpaceRenewalState: LiveData<CloudSpaceRenewalState> = _cloudSpaceRenewalState

    suspend fun executeSpaceRenewal(request: SpaceRenewalRequest) {
        val response = httpCall2(showFailed = false) { renewalCloudSpace(request) }
        // LiveData.value must be set on the main thread, so this suspend function has to be called
        // from a main-thread coroutine.
        _cloudSpaceRenewalState.value =
            if (response.isOk()) CloudSpaceRenewalState.Success else CloudSpaceRenewalState.Error(response.msg)
    }
}
