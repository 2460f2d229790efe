/*
 * Forwards a failed prepay API result to handlePrepayError on the Pay receiver.
 */
package cn.elnonia.app.pay

import cn.elnonia.app.service.HttpApiResult

internal suspend fun PayManager.Pay.handlePrepayFailure(failure: HttpApiResult.Failure) {
    handlePrepayError(failure)
}
