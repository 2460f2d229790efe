/*
 * Suspending wrapper that hands load-more to the activity's presenter.
 */
package cn.elnonia.app.home

class CvmLoadMoreTask(private val activity: RenewDeviceActivity) {
    suspend fun run() {
        activity.mCvmPresenter.loadMore()
    }
}
