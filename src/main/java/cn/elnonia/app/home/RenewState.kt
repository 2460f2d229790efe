/*
 * Outcome of loading renewal records: Success holds the records plus optional paging data, and
 * Failure holds nothing.
 */
package cn.elnonia.app.home

import cn.elnonia.app.create.adapter.CvmItemData
import cn.elnonia.app.service.vo.PageResponse

sealed class RenewState {
    data class Success(
        val records: List<CvmItemData>,
        val pageResponse: PageResponse? = null
    ) : RenewState()

    object Failure: RenewState()
}
