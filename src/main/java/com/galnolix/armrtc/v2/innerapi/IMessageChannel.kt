package com.galnolix.armrtc.v2.innerapi

/**
 * Every sendMessage argument is non-null, so pass empty strings rather than null for unused
 * fields.
 */
interface IMessageChannel {

    /**
     * 发送消息
     *
     * @param type   消息类型
     * @param data   消息
     * @param binderService 绑定的服务
     * @param packageName 包名
     */
    fun sendMessage(type: Int, data: String, binderService: String, packageName: String)

    /**
     * Takes the nested IMessageReceiver, written IMessageChannel.IMessageReceiver outside this
     * interface.
     */
    fun setMessageListener(listener: IMessageReceiver?)

    /** 消息接收  */
    interface IMessageReceiver {
        /**
         * 接收消息
         *
         * @param message 消息内容
         */
        fun onReceiveMessage(message: String)
    }
}
