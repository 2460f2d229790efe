package cn.elnonia.app.helper.overdue

import cn.elnonia.app.service.vo.UserPadListResponse

/**
 * The latest pad list, shared with the expiry reminders that check it.
 */
object Overduer {
    @Volatile
    var userPadListResponse: UserPadListResponse? = null
}
