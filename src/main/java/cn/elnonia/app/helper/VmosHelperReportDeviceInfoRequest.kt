/*
 * Builds a device description from android.os.Build fields and DeviceUtils' unique device id, then
 * sends it through saveEquipments and returns the Unit-typed response.
 */
package cn.elnonia.app.helper

import android.os.Build
import cn.elnonia.app.service.ApiService
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.SaveEquipmentsReq
import com.blankj.utilcode.util.DeviceUtils

internal class VmosHelperReportDeviceInfoRequest  {

    suspend operator fun invoke(service: ApiService): BaseResponseV2<Unit> {
        val req: SaveEquipmentsReq =
            SaveEquipmentsReq(
                DeviceUtils.getUniqueDeviceId(),
                Build.BRAND,
                Build.MODEL,
                Build.PRODUCT, Build.DEVICE,
                Build.FINGERPRINT, Build.MODEL,
                Build.VERSION.SDK_INT.toString(),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL
                else Build.BOARD, Build.ID, Build.PRODUCT
            )
        return service.saveEquipments(req)
    }
}
