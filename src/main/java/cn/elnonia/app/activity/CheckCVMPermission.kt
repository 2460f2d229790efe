/*
 * Returns a flow that emits one Unit once the cloud phone permission check allows access. When the
 * VM is present and isGrantedToMe is false, it emits at once without a request. Otherwise,
 * including when the VM is null, it first asks the server for the permission status using
 * equipmentId, or 0 if there is no VM.
 */
package cn.elnonia.app.activity

import cn.elnonia.app.service.ServiceManager
import cn.elnonia.app.service.vmosHttpRequest

import com.blankj.utilcode.util.ToastUtils
import com.galtator.bean.cvm.CloudVM

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * 云手机相关权限检查
 */
object CheckCVMPermission {
    
    /**
     * 检查云手机权限状态，如果授权失败会抛出异常
     */
    fun checkIfGranted(cloudVM: CloudVM?): Flow<Unit> = callbackFlow {
        // 共享给我的云手机要校验权限
        if (cloudVM != null && !cloudVM.isGrantedToMe) {
            trySend(Unit)
        } else {
            vmosHttpRequest {
                apiServer = { ServiceManager.retrofit.getEquipmentPermissionsStatus(cloudVM?.equipmentId ?: 0) }
                errorHandler = {
                    // 验证失败，显示错误信息
                    ToastUtils.showShort(it.message)
                    throw Exception(it.message)
                }
            }
            trySend(Unit)
        }
        // callbackFlow needs awaitClose. The flow never closes by itself, so it stays open until
        // the collector cancels it.
        awaitClose { }
    }
    
}
