package cn.elnonia.app.aiassistant

import com.google.gson.reflect.TypeToken

/**
 * 给 Gson 用的 List<TaskProgressRawEvent> 类型令牌（子类继承才能保留泛型）。
 */
internal class ParseEventArrayTypeToken : TypeToken<List<TaskProgressRawEvent>>()
