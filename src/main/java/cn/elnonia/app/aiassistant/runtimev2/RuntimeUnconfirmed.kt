/*
 * Signals a dropped connection where the task's outcome is still unconfirmed.
 */
package cn.elnonia.app.aiassistant.runtimev2

import java.io.IOException

class RuntimeUnconfirmed : IOException("连接中断，结果尚未确认；请查询或终止原任务")
