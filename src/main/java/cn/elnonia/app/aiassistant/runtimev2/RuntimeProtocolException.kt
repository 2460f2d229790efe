/*
 * Signals task data that failed validation; its Chinese message says exactly that.
 */
package cn.elnonia.app.aiassistant.runtimev2

class RuntimeProtocolException : IllegalArgumentException("任务数据未通过校验")
