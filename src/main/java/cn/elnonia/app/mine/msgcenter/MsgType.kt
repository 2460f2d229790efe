package cn.elnonia.app.mine.msgcenter

/**
 * Message categories of the message centre; [type] is the msgType the server filters by.
 */
enum class MsgType(val type: Int, val text: String) {
    AFFICHE(1, "系统公告"),
    TRANSFER(2, "转移通知"),
    CREATE(3, "创建通知"),
    REPAYMENT(4, "续费通知"),
}
