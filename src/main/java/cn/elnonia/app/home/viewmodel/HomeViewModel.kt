package cn.elnonia.app.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.UpdateVmStatusRequest
import com.tencent.mars.xlog.Log
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    /**
     * Sends the new order as given; a failure puts a Fail state with the error message, and a
     * success only logs.
     */
    fun updateSort(sortedList: List<String>) {
        viewModelScope.launch {
            val response = vmosHttpRequest<BaseResponse> {
                apiServer = { updateSortApi(sortedList) }
                errorHandler = {
                    _homeUIState.value = HomeUIState.Fail(it.message)
                }
            } ?: return@launch

            Log.i("HomeViewModel", "updateSort success$response")
        }
    }

    fun updateVolcanoPodStatus(updateVmStatusRequest: UpdateVmStatusRequest) {
        viewModelScope.launch {
            vmosHttpRequest<BaseResponse> {
                apiServer = { ServiceManager.retrofit.updateVolcanoPodStatus(updateVmStatusRequest) }
                // The response is discarded; only failures change the UI state. Loading is
                // assigned before Fail.
                errorHandler = {
                    _homeUIState.value = HomeUIState.Loading(false, true)
                    _homeUIState.value = HomeUIState.Fail(it.toString())
                }
            }
        }
    }
}
