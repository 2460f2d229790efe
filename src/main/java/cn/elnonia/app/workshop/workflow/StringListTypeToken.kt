package cn.elnonia.app.workshop.workflow

import com.google.gson.reflect.TypeToken

/** List<String> 的 Gson TypeToken */
@Suppress("TestFunctionName")
internal fun StringListTypeToken(): TypeToken<List<String>> =
    object : TypeToken<List<String>>() {}
