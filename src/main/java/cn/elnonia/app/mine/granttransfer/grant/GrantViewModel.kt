package cn.elnonia.app.mine.granttransfer.grant

import androidx.lifecycle.ViewModel
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.AuthorizeOtherUserRequest
import cn.elnonia.app.service.vo.BaseResponse
import com.galtator.bean.cvm.CloudVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * State of the grant form: the chosen devices, the grant type and the duration in days and hours.
 */
class GrantViewModel : ViewModel() {
    val vmList = MutableStateFlow<List<CloudVM>>(emptyList())
    val authorizeType = MutableStateFlow(GrantAuthorizeTypeActivity.AUTHORIZE_TYPE_ALL_PERMISSION)
    val duration = MutableStateFlow(Pair(0, 0))

    /**
     * Grants the chosen devices to the user with this phone number. Emits once on success; a
     * refused grant fails the flow with the server's message.
     */
    fun grant(mobilePhone: String): Flow<BaseResponse> = flow {
        val request = AuthorizeOtherUserRequest(
            mobilePhone = mobilePhone,
            equipmentIds = vmList.value.map { it.equipmentId },
            authorizeType = authorizeType.value,
            day = duration.value.first,
            hour = duration.value.second
        )
        val response = ServiceManager.retrofit.authorizeOtherUser(request)
        if (!response.isOk()) throw IllegalStateException(response.msg)
        emit(response)
    }.flowOn(Dispatchers.IO)
}
