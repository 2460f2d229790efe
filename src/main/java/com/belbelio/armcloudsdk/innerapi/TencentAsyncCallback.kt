/*
 * Supplies empty success and failure handlers for AsyncCallback<Void>, so subclasses override only
 * what they need.
 */
package com.belbelio.armcloudsdk.innerapi

import com.tencent.tcr.sdk.api.AsyncCallback

abstract class TencentAsyncCallback : AsyncCallback<Void> {

    override fun onSuccess(result: Void?) {
    }

    override fun onFailure(errorCode: Int, errorMsg: String?) {
    }
}
