/*
 * Fetches the whole group list in one call, using the fixed "-1" argument, and then pages it in
 * memory.
 */
package cn.elnonia.app.aiassistant.runtimev2

import cn.elnonia.app.service.ApiService
import com.galtator.bean.cvm.CVMGroup

/** 云机分组查询：读取账号下（含被授权）的云机分组，按 page / size 分页返回分组。 */
class PmInfoApi(private val api: ApiService) {
    /** type 为 1 时包含被授权给当前账号的云机。 */
    suspend fun findGroups(page: Int, size: Int, type: Int): List<CVMGroup> {
        val groups = api.userCVMGroupList("-1", type == 1).data.orEmpty()
        // Pages count from 1, and page 0 or below is treated as page 1. Page 2 with size 10 skips
        // 10 groups and returns the next 10.
        return groups.drop((page - 1).coerceAtLeast(0) * size).take(size)
    }
}
