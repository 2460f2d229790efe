/*
 * Fetches the CVM status list through httpCall2 and stores it as JSON under cvm_status_config_list
 * in the default VMOSMMKV store.
 */
package cn.elnonia.app.helper

import cn.elnonia.app.service.httpCall2
import com.blankj.utilcode.util.GsonUtils

internal class VmosHelperCvmStatusConfigTask {

    suspend fun run() {
        httpCall2(false, VmosHelperCvmStatusConfigRequest()::invoke).let { response ->
            if (response.isOk == true) {
                response.data?.let {
                    // A failed response, null data or an empty list skips the write, so the
                    // previously cached list stays in place.
                    if (it.isNotEmpty()) {
                        //保存到本地
                        VMOSMMKV.default_().encode("cvm_status_config_list", GsonUtils.toJson(response.data))
                    }
                }
            }
        }
    }

}
