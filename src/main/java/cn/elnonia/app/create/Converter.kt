/*
 * Produces a value of type OUT each time execute is called.
 */
package cn.elnonia.app.create

/**
 * 做转换的工厂
 */
interface Converter<OUT> {

    fun execute(): OUT
}
