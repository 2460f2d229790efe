package cn.elnonia.app.mine.granttransfer.transfer

import androidx.lifecycle.ViewModel
import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vo.BaseResponse
import cn.elnonia.app.service.vo.MakeOverEquipmentsRequest
import com.galtator.bean.cvm.CloudVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * State of the transfer form: the devices chosen for transfer.
 */
class TransferViewModel : ViewModel() {
    val vmList = MutableStateFlow<List<CloudVM>>(emptyList())

    /**
     * Transfers the chosen devices to the user with this phone number, confirmed by the login
     * password and an SMS code. Emits once on success; a refused transfer fails the flow with the
     * server's message.
     *
     * @param clearDataFlag 1 to wipe the devices' data before handing them over
     */
    fun transfer(mobilePhone: String, password: String, smsCode: Int?, clearDataFlag: Int): Flow<BaseResponse> = flow {
        val request = MakeOverEquipmentsRequest(
            mobilePhone = mobilePhone,
            equipmentIds = vmList.value.map { it.equipmentId },
            password = password,
            smsCode = smsCode,
            clearDataFlag = clearDataFlag
        )
        val response = ServiceManager.retrofit.makeOverEquipments(request)
        if (!response.isOk()) throw IllegalStateException(response.msg)
        emit(response)
    }.flowOn(Dispatchers.IO)
}
