package cn.elnonia.app.home.viewmodel

import kotlinx.coroutines.delay

/**
 * Clears isDragging after delayMs, which lets refreshWhileForeground poll again.
 */
internal suspend fun HomeViewModel.resumeAfterDragDelay(delayMs: Long) {
    delay(delayMs)
    isDragging = false
}
