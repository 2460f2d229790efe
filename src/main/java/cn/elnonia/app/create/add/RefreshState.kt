/*
 * Sealed refresh outcomes, each carrying a delay: 400 for success, 600 otherwise.
 */
package cn.elnonia.app.create.add

sealed class RefreshState {
    data class Success(val delay: Int = 400) : RefreshState()
    data class Loading(val delay: Int = 600) : RefreshState()
    data class Error(val delay: Int = 600) : RefreshState()
}
