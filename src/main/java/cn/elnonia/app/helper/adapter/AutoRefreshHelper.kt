/*
 * Runs a suspending load inside a refresh cycle, starting the header before the block and
 * finishing it in finally, with longer rebound and finish delays only on the first call.
 */
package cn.elnonia.app.helper.adapter

import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 管理 SmartRefreshLayout 的首次加载效果
 *
 * 首次进入页面时延迟结束刷新，使刷新头部有时间展示并自动收起，
 * 后续刷新则以较短延迟结束，提供更快的交互反馈
 */
class AutoRefreshHelper(private val refreshLayout: RefreshLayout) {
    private var isFirstRefresh = true

    /**
     * 在刷新状态下执行给定的挂起操作
     * 首次刷新使用较长延迟结束以展示刷新头，后续刷新则以较短延迟结束
     */
    suspend fun withRefresh(block: suspend () -> Unit) {
        try {
            if (isFirstRefresh) {
                refreshLayout.setReboundDuration(600)
            } else {
                refreshLayout.setReboundDuration(300)
            }
            // 触发自动刷新以展示刷新头，首次带延迟
            refreshLayout.autoRefresh(if (isFirstRefresh) 180 else 0)
            block()
        } finally {
            // 首次延迟留出时间展示并收起刷新头，后续刷新以较短延迟结束
            val delay = if (isFirstRefresh) 1200 else 180
            // 首次结束后标记为已完成
            isFirstRefresh = false
            // Reached even when block throws, so the header is always closed.
            refreshLayout.finishRefresh(delay)
        }
    }
}
