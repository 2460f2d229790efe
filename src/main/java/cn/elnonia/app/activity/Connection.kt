package cn.elnonia.app.activity

/**
 * Lists the states a connection can be in, including a failed state and an invalid state.
 */
enum class Connection {
    CONNECTING,
    CONNECTED,
    CONNECT_FAILED,
    INVALID
}
