/*
 * Caches the first result of the converter's execute in uiData on first access, so execute and
 * match both reuse that single computed value.
 */
package cn.elnonia.app.create

/**
 * 绑定加载器与数据转换器，UI数据由转换器懒加载生成
 */
open class Bunder<T, U>(val loader: T, private val converter: Converter<U>) : Converter<U> {
    /**
     * 构建UI数据，懒加载
     */
    val uiData by lazy {
        converter.execute()
    }

    /**
     * 数据匹配：UI数据不为空且与data相等时返回true
     */
    fun match(data: U): Boolean {
        return uiData != null && uiData == data
    }

    /**
     * 执行数据UI转换，默认直接返回！
     */
    override fun execute(): U {
        return uiData
    }
}
